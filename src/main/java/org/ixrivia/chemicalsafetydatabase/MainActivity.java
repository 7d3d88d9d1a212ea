package org.ixrivia.chemicalsafetydatabase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * Main menu: one image split into three horizontal bands, each opening ListActivity for a database
 * type, with splash fades done by a background thread that posts alpha steps to the UI.
 */
public class MainActivity extends Activity {

    private ImageView buttonsIv;
    private ImageView splashIv;

    /**
     * Set while a splash or switch animation runs, so touches on the menu are dropped until it
     * finishes.
     */
    private boolean ignoreMenuSelection = false;
    /**
     * Only the first onResume plays the splash; later resumes just reset the images.
     */
    private boolean firstStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);
        buttonsIv = (ImageView) findViewById(R.id.imageView1);
        buttonsIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onButtonsTouch(v, event);
            }
        });
        splashIv = (ImageView) findViewById(R.id.imageViewSplash);

        // Created before any menu touch can open ListActivity, which reads
        // ChemicalDatabase.instance.
        ChemicalDatabase.createInstance(this);

        // Ensure registration of this device for push notifications
        GCMIntentService.ensureDeviceRegistered(this);
    }

    /**
     * Shows the splash for 2 seconds, fades it out over about 1 second, then hides it.
     */
    private void showSplash(final int splashImage) {
        ignoreMenuSelection = true;

        // Thread to handle the splash screen when the app is first opened
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Set to opaque and display
                splashIv.post(new Runnable() {
                    @Override
                    public void run() {
                        setImage(splashIv, splashImage);
                        splashIv.setAlpha(255);
                        splashIv.setVisibility(View.VISIBLE);
                    }
                });

                // Wait 2 seconds
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Replace with a low-res splash image for smoother animation
                // of the fade out
                splashIv.post(new Runnable() {
                    @Override
                    public void run() {
                        // inSampleSize 4 loads a quarter-width, quarter-height bitmap, so each
                        // alpha step redraws faster.
                        setImageLowRes(splashIv, splashImage);
                    }
                });

                // Apply fade out
                final long start = System.currentTimeMillis();
                // About 50 posts at 20 ms spacing; alpha is worked out from the clock when each
                // post runs, e.g. 500 ms gives 255 - 127 = 128, clamped at 0.
                while ((System.currentTimeMillis() - start) <= 1000) {
                    splashIv.post(new Runnable() {
                        @Override
                        public void run() {
                            int alpha = 255;
                            alpha -= (int) (System.currentTimeMillis() - start)
                                    * 255 / 1000;
                            alpha = alpha < 0 ? 0 : alpha;
                            splashIv.setAlpha(alpha);
                        }
                    });
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Hide the splash image
                splashIv.post(new Runnable() {
                    @Override
                    public void run() {
                        splashIv.setVisibility(View.INVISIBLE);
                    }
                });

                ignoreMenuSelection = false;
            }
        });
        t.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setImage(buttonsIv, R.drawable.mainmenu_buttons);
        if (!firstStart) {
            setImage(splashIv, R.drawable.ic_launcher);
            splashIv.setVisibility(View.INVISIBLE);
        } else {
            showSplash(R.drawable.splash);
        }
        firstStart = false;
    }

    private boolean onButtonsTouch(View v, MotionEvent event) {
        if (!ignoreMenuSelection) {
            // Check if click is on menu button 1, 2 or 3, and switch to the
            // correct activity
            if (event.getY() < buttonsIv.getHeight() / 3) {
                switchToActivity(ChemicalDatabase.OBJECT_TYPE_LAC,
                        R.drawable.mainmenu_buttons_lac, R.drawable.lac_main,
                        ListActivity.class);
            } else if (event.getY() < buttonsIv.getHeight() / 3 * 2) {
                switchToActivity(ChemicalDatabase.OBJECT_TYPE_DG,
                        R.drawable.mainmenu_buttons_dg, R.drawable.dg_main,
                        ListActivity.class);
            } else {
                switchToActivity(ChemicalDatabase.OBJECT_TYPE_OEL,
                        R.drawable.mainmenu_buttons_oel, R.drawable.oel_main,
                        ListActivity.class);
            }
        }

        // Returns false, so only the down event arrives and a single touch triggers the switch.
        return false;
    }

    private void setImage(ImageView iv, int resource) {
        iv.setImageResource(resource);
    }

    private void setImageLowRes(ImageView iv, int resource) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        iv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                resource, options));
    }

    /**
     * Shows the type's pressed-menu image and splash, fades the splash in when the type differs
     * from the last opened one, then starts the activity with the type set in
     * CrossActivityState.objectTypeOrPage.
     */
    private void switchToActivity(final String type, final int onClickImage,
                                  final int splashImage, final Class activity) {
        // blocks other click events, until current type of activity is
        // switched.
        ignoreMenuSelection = true;

        // thread to handle the switch of different types of activities
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // low res for the mainmenu buttons and the splash image
                splashIv.post(new Runnable() {
                    @Override
                    public void run() {
                        setImageLowRes(buttonsIv, onClickImage);
                        setImageLowRes(splashIv, splashImage);
                        splashIv.setAlpha(0);
                        splashIv.setVisibility(View.VISIBLE);
                    }
                });

                // Only do this if the activity is a different one from before
                // (check by type of object)
                if (CrossActivityState.objectTypeOrPage != type) {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Fade in
                    final long start = System.currentTimeMillis();
                    while ((System.currentTimeMillis() - start) <= 1000) {
                        splashIv.post(new Runnable() {
                            @Override
                            public void run() {
                                // Rises from 0 to 255 over about 1000 ms, e.g. 400 ms gives 102,
                                // clamped at 255.
                                int alpha = (int) (System.currentTimeMillis() - start)
                                        * 255 / 1000;
                                alpha = alpha > 255 ? 255 : alpha;

                                splashIv.setAlpha(alpha);
                            }
                        });
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    splashIv.post(new Runnable() {
                        @Override
                        public void run() {
                            // Swaps in the full-resolution splash after the fade.
                            setImage(splashIv, splashImage);
                        }
                    });

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // push into CrossActivityState to store object type
                CrossActivityState.objectTypeOrPage = type;

                Intent myIntent = new Intent(MainActivity.this, activity);

                myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                startActivity(myIntent);

                ignoreMenuSelection = false;
            }
        });
        t.start();
    }
}
