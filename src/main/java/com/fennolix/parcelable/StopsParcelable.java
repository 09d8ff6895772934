package com.fennolix.parcelable;

import java.util.ArrayList;

/**
 * The list of saved stops that Favorites keeps.
 */
public class StopsParcelable extends ArrayList<Stop> {
}
