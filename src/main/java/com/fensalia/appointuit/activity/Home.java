/*
 * A Splash subclass with no members of its own. It acts exactly as Splash under a separate
 * activity class.
 */
package com.fensalia.appointuit.activity;

public class Home extends Splash {
}
