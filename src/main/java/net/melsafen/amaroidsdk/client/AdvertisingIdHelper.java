/*
 * Gets the advertising id by binding to the Play services id service, waiting up to ten seconds
 * for its binder, then making one raw Binder call whose reply holds the id string. Once the bind
 * succeeds, the service is unbound on every path, and both parcels are recycled even when the call
 * throws.
 */
package net.melsafen.amaroidsdk.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' id service over a bound service. It throws
 * at once where Play services is not installed, and must not run on the main thread.
 */
public class AdvertisingIdHelper {

	private static final String GMS_PACKAGE = "com.google.android.gms";
	private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	public static class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	public static Info getInfo(Context context) throws Exception {
		// Throws NameNotFoundException when Play services is missing.
		context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);

		// Capacity one: the first binder is kept, and on a later reconnect the offer fails instead
		// of blocking the callback.
		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binders.offer(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};

		Intent intent = new Intent(SERVICE_ACTION).setPackage(GMS_PACKAGE);
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IOException("unable to bind the advertising id service");
		}
		try {
			// Blocks the calling thread. Connection callbacks arrive on the main thread, so
			// waiting there would always time out.
			IBinder binder = binders.poll(10, TimeUnit.SECONDS);
			if (binder == null) {
				throw new IOException("the advertising id service did not connect");
			}
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(SERVICE_DESCRIPTOR);
				binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
				// Rethrows any exception the service wrote to the reply, before the id is read.
				reply.readException();
				return new Info(reply.readString());
			} finally {
				reply.recycle();
				data.recycle();
			}
		} finally {
			context.unbindService(connection);
		}
	}
}
