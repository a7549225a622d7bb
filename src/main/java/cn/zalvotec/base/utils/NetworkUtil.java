package cn.zalvotec.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import cn.zalvotec.base.R;

/**
 * 网络检测类
 *
 */
public class NetworkUtil {

	/**
	 * The network check's builder and dialog, kept until dismiss() clears them.
	 */
	private static AlertDialog.Builder dialogBuilder;

	public static AlertDialog alertDialog;

	/**
	 * The GPS check's own builder and dialog, so that neither check shows the other's message.
	 */
	private static AlertDialog.Builder gpsDialogBuilder;

	private static AlertDialog gpsAlertDialog;

	/**
	 * 判断网络
	 */
	public static boolean checkNetwork(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info == null) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If querying connectivity throws, the device is treated as connected.
			return true;
		}
		return true;
	}


	/**
	 * 检测网络状态，无网络时弹出提示框
	 */
	public static boolean checkNetworkState(final Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info == null) {
				// The dialog is built once, with the first context passed in, and later calls
				// reuse it.
				if (dialogBuilder == null) {
					dialogBuilder = new AlertDialog.Builder(context);
					dialogBuilder.setMessage(context.getResources().getString(
							R.string.nonet));
					dialogBuilder.setPositiveButton(
							context.getResources().getString(R.string.opennet),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
													int which) {
									try {
										// Settings opens only above SDK 10. On older versions the
										// click does nothing and the dialog stays up.
										if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
											dialogInterface.cancel();
											Intent intent = new Intent(
													Settings.ACTION_SETTINGS);
											context.startActivity(intent);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							});
					dialogBuilder.setNegativeButton(
							context.getResources().getString(
									R.string.net_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
													int which) {
									dialogInterface.cancel();
								}
							});
					alertDialog = dialogBuilder.create();
				}
				// Repeated calls show the dialog only if it is not already showing.
				if (!alertDialog.isShowing())
					alertDialog.show();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Exceptions during the check also end up returning true.
		return true;
	}

	// 判断gps是否开启
	public static final boolean isOPen(final Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		LogUtil.e("gps" + gps);
		if (gps) {
			return true;
		}

		return false;
	}

	// 打开系统的定位设置页面
	public static final void openGPS(final Context context) {
		// context must be an Activity. A failed cast is caught and nothing opens.
		try {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			((Activity) context).startActivityForResult(intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Instance method, unlike the others, but it shares the same static dialog.
	 */
	public void checkGPSState(final Context context) {
		try {
			if (!isOPen(context)) {
				if (gpsDialogBuilder == null) {
					gpsDialogBuilder = new AlertDialog.Builder(context);
					gpsDialogBuilder.setMessage(context.getResources().getString(
							R.string.not_open_gps));
					gpsDialogBuilder.setPositiveButton(
							context.getResources().getString(R.string.open_gps),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
													int which) {
									try {
										dialogInterface.cancel();
										openGPS(context);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							});
					gpsDialogBuilder.setNegativeButton(
							context.getResources().getString(
									R.string.net_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
													int which) {
									dialogInterface.cancel();
								}
							});
					gpsAlertDialog = gpsDialogBuilder.create();
				}
				if (!gpsAlertDialog.isShowing())
					gpsAlertDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears both checks' fields, so the next check builds a new dialog with the context it is given.
	 */
	public static void dismiss() {
		if (dialogBuilder != null) {
			dialogBuilder = null;
		}
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		gpsDialogBuilder = null;
		if (gpsAlertDialog != null) {
			gpsAlertDialog.dismiss();
			gpsAlertDialog = null;
		}

	}

}
