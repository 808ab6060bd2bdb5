package com.obbetia.connect.SleepQuiet.phone;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in for an SL60 anti-snore device (tests and the start only), on Robolectric's Bluetooth
 * shadows. It answers the frames BluetoothService writes as shared/ble-protocol.md sets out, and
 * nothing more. While told to advertise and not linked, it advertises every 500 ms to the app's LE
 * scans. Its records are what a test or the start gives it (record()), each handed over in one
 * sync that ends; it keeps what it is sent (parameters, "wNN" levels). Every answer goes through
 * the main looper, on Robolectric's clock.
 */
public class Sl60 {
	static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public final BluetoothDevice device;
	public int battery = 80;
	/** Firmware (2 bytes), hardware (2 bytes) and id (8 bytes), as device info answers them. */
	public byte[] info = {0x01, 0x02, 0x01, 0x00, 0x60, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07};
	/** Product date Y1 Y2 MM DD. */
	public byte[] product = {20, 17, 6, 1};
	/** Sensitivity, intensity+1, delay times, delay minutes: as last sent. */
	public byte[] params;
	public final List<String> levels = new ArrayList<>();
	/** Stored records not yet handed over: the 13 bytes after A0 24 02 0D. */
	public final List<byte[]> records = new ArrayList<>();

	private static final byte[] NONE = {};
	private final Handler main = new Handler(Looper.getMainLooper());
	private final byte[] scanRecord;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic tx;

	public Sl60(String address, String name) {
		device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::link);
		ByteBuffer b = ByteBuffer.allocate(23 + name.length()).order(ByteOrder.LITTLE_ENDIAN);
		b.put(new byte[] {2, 1, 6, 17, 7}).putLong(SERVICE.getLeastSignificantBits())
				.putLong(SERVICE.getMostSignificantBits());
		scanRecord = b.put((byte) (name.length() + 1)).put((byte) 9).put(name.getBytes()).array();
	}

	public Sl60() {
		this("C0:FF:EE:00:60:01", "SL60");
	}

	private final Runnable beacon = new Runnable() {
		@Override
		public void run() {
			if (!linked()) {
				for (BluetoothAdapter.LeScanCallback c : new ArrayList<>(
						shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
					c.onLeScan(device, -60, scanRecord);
				}
			}
			main.postDelayed(this, 500);
		}
	};

	public void advertise(boolean on) {
		main.removeCallbacks(beacon);
		if (on) {
			main.post(beacon);
		}
	}

	public boolean linked() {
		return gatt != null && shadowOf(gatt).isConnected();
	}

	/** Stores an event: a new-format (A1) record at the given time. */
	public void record(Calendar t, int stopLevel, int sound, int posture, int flags) {
		records.add(new byte[] {bcd(t.get(Calendar.DAY_OF_MONTH)), bcd(t.get(Calendar.HOUR_OF_DAY)),
				bcd(t.get(Calendar.MINUTE)), bcd(t.get(Calendar.SECOND)), (byte) 0xA1, (byte) sound,
				(byte) posture, 0, (byte) stopLevel, 0, 0, 0, (byte) flags});
	}

	private static byte bcd(int v) {
		return (byte) (v / 10 * 16 + v % 10);
	}

	private void link(BluetoothGatt g) {
		BluetoothGattCallback a = app = shadowOf(g).getGattCallback();
		shadowOf(g).setGattCallback(new BluetoothGattCallback() {
			// Like a phone: callbacks come later, and none once the app has closed the link.
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
				later(g, () -> a.onConnectionStateChange(g, status, state));
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				later(g, () -> a.onServicesDiscovered(g, status));
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				answer(c.getValue());
			}
		});
		BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		s.addCharacteristic(new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		tx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		s.addCharacteristic(tx);
		shadowOf(g).addDiscoverableService(s);
		gatt = g;
		main.post(() -> shadowOf(g).notifyConnection(device.getAddress()));
	}

	private void later(BluetoothGatt g, Runnable r) {
		main.post(() -> {
			if (!shadowOf(g).isClosed()) {
				r.run();
			}
		});
	}

	private void answer(byte[] w) {
		if (w[0] == 'w') {
			levels.add(new String(w));
			return;
		}
		switch (w[1]) {
			case 0x12:
			case 0x18:
				send(NONE, 0xA0, w[1], 0);
				break;
			case 0x17:
				send(NONE, 0xA0, 0x17, 0, 1, battery);
				break;
			case 0x16:
				params = Arrays.copyOfRange(w, 4, 8);
				send(params, 0xA0, 0x16, 0, 4);
				break;
			case 0x13:
				send(info, 0xA0, 0x13, 0, 12);
				break;
			case 0x14:
				send(product, 0xA0, 0x14, 0, 4);
				break;
			case 0x25:
				records.clear();
				send(NONE, 0xA0, 0x25, 0);
				break;
			case 0x24:
				List<byte[]> batch = new ArrayList<>(records);
				send(NONE, 0xA0, 0x24, 1, 2, batch.size() >> 8, batch.size());
				for (byte[] r : batch) {
					send(r, 0xA0, 0x24, 2, 13);
				}
				send(NONE, 0xA0, 0x24, 3, 0);
				// Handed over once: a sync that ended (its end frame sent) leaves them out of the next.
				BluetoothGatt on = gatt;
				main.post(() -> {
					if (on == gatt && linked()) {
						records.removeAll(batch);
					}
				});
				break;
			case 0x26:
				BluetoothGatt g = gatt;
				main.post(() -> shadowOf(g).notifyDisconnection(device.getAddress()));
				break;
		}
	}

	/** Notifies one frame on this link: the head bytes, then the payload. */
	private void send(byte[] payload, int... head) {
		ByteBuffer f = ByteBuffer.allocate(head.length + payload.length);
		for (int h : head) {
			f.put((byte) h);
		}
		byte[] frame = f.put(payload).array();
		BluetoothGatt g = gatt;
		main.post(() -> {
			if (g == gatt && linked()) {
				tx.setValue(frame);
				app.onCharacteristicChanged(g, tx);
			}
		});
	}
}
