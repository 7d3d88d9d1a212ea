package org.ixrivia.chemicalsafetydatabase;

/**
 * Holds the custom permission name for the GCM messages.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission necessary to register and receive GCM messages
         */
        public static final String C2D_MESSAGE = "org.ixrivia.chemicalsafetydatabase.permission.C2D_MESSAGE";
    }
}
