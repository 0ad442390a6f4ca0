package com.tutk.IOTC;

/**
 * Listener type that InterfaceCtrl.IMonitor.SetOnMonitorClickListener takes (not the nested
 * InterfaceCtrl.MonitorClickListener); no monitor calls back through it yet.
 */
public interface MonitorClickListener {
}
