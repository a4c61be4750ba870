package com.fensalia.appointuit.model;

import java.lang.ref.WeakReference;
import java.util.List;

/* Cached data is held through weak references so it can be garbage collected. */
public class MemoryCacheManager {
	
	/**
	 * The caller must keep a strong reference, or the list may be collected and getAppointments
	 * returns null.
	 */
	private static WeakReference<List<Appointment>> sAppointments;
	
	public static void setAppointments(List<Appointment> appointments)
	{
		sAppointments = new WeakReference<List<Appointment>>(appointments) ;
	}
	
	public static List<Appointment> getAppointments()
	{
		// Null both before any set and after the list has been collected.
		return (sAppointments != null) ? sAppointments.get() : null;
	}

}
