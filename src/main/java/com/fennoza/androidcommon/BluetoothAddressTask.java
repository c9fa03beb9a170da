/*
 * Reads the default Bluetooth adapter's address on a thread given its own Looper, stores it in a
 * shared static field, then wakes the waiting caller.
 */
package com.fennoza.androidcommon;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

final class BluetoothAddressTask implements Runnable {
	
	final Object lock;
	
	BluetoothAddressTask(Object lock) {
		this.lock = lock;
	}

	@Override
	public void run() {
		Looper.prepare();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			DeviceIdentifier.bluetoothResult = adapter.getAddress();
		}
		synchronized(lock) {
			lock.notify();
		}
	}

}
