/*
 * Helpers for runtime permission results. One looks up the grant result of a single permission in
 * the parallel arrays that a permission callback receives. The other is a dialog fragment that
 * reports the location permission as missing and can finish its activity once it is dismissed.
 */
package com.lorlanix.streetviewerplus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public abstract class PermissionUtils {

	/**
	 * True when permission is among the permissions asked for and was granted.
	 */
	public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults,
			String permission) {
		// grantPermissions and grantResults are parallel arrays, and the first matching name
		// decides. A permission that was not asked for, or an empty array, yields false.
		for (int i = 0; i < grantPermissions.length; i++) {
			if (permission.equals(grantPermissions[i])) {
				return grantResults[i] == PackageManager.PERMISSION_GRANTED;
			}
		}
		return false;
	}

	/**
	 * Says that the location permission is missing; finishes the activity on dismiss when asked.
	 */
	public static class PermissionDeniedDialog extends DialogFragment {

		private static final String ARGUMENT_FINISH_ACTIVITY = "finish";

		public static PermissionDeniedDialog newInstance(boolean finishActivity) {
			Bundle arguments = new Bundle();
			// The flag is kept in the arguments Bundle so it survives the framework recreating the
			// fragment.
			arguments.putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity);
			PermissionDeniedDialog dialog = new PermissionDeniedDialog();
			dialog.setArguments(arguments);
			return dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
					.setMessage("The location permission is missing.")
					.setPositiveButton(android.R.string.ok, null)
					.create();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			// The OK button has a null listener, so it only dismisses. The activity is finished
			// here, whichever way the dialog is dismissed.
			if (getArguments().getBoolean(ARGUMENT_FINISH_ACTIVITY)) {
				getActivity().finish();
			}
		}
	}
}
