package org.ixrivia.chemicalsafetydatabase;

import java.util.ArrayList;

/**
 * Static hand-off of values between activities; holds the last values written.
 */
public class CrossActivityState {
	
	static public int color1;
	static public ArrayList<Integer> ints1;
	static public long long1;
	static public String string1;
	static public String string2;

}
