package com.valsalix.android.processes;

@Deprecated
public class ProcessManager extends AndroidProcesses {

}
