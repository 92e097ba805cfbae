package com.torsara.powersocket.ControlModule;

import com.torsara.powersocket.entity.Timing;

import java.util.ArrayList;
import java.util.List;

/**
 * The timing and countdown lists that device types 14 (k1) and 15 (usb) book their tasks in.
 */
public class MainControlActivity extends GosControlModuleBaseActivity {
	public static List<Integer> Timing_tasks = new ArrayList<Integer>();
	public static List<Integer> Delay_tasks = new ArrayList<Integer>();
	public static List<Timing> list_timing_k1 = new ArrayList<Timing>();
	public static List<Timing> list_delay_k1 = new ArrayList<Timing>();
	public static List<Timing> list_timing_usb = new ArrayList<Timing>();
	public static List<Timing> list_delay_usb = new ArrayList<Timing>();
}
