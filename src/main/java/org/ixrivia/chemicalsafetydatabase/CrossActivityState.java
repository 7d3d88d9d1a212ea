/*
 * Static fields hand values from the launching screen to ChooseLabelActivity's onCreate.
 */
package org.ixrivia.chemicalsafetydatabase;

import java.util.ArrayList;

public class CrossActivityState {
	
	static public int typeColor;
	static public ArrayList<Integer> labelImages;
	static public long objectId;
	static public String objectTypeOrPage;
	static public String title;

}
