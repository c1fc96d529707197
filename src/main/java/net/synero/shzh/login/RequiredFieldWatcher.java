/*
 * Shows or clears the required-field error on the login name or password field after each edit.
 * The view id given at construction is compared with the activity's two fields to pick which one
 * to update.
 */
package net.synero.shzh.login;

import android.text.Editable;
import android.text.TextWatcher;

import net.synero.shzh.R;

import org.apache.commons.lang3.StringUtils;

public final class RequiredFieldWatcher implements TextWatcher {
	final LoginActivity activity;
	private int viewId;
	
	public RequiredFieldWatcher(LoginActivity loginActivity, int id) {
		activity = loginActivity;
		viewId = id;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// The text is not trimmed here, so a field holding only spaces shows no error.
		boolean isEmpty = StringUtils.isEmpty(s.toString());
		if (viewId == activity.passwordField.getId()) {
			if (isEmpty) {
				activity.passwordField.setError(activity.getString(R.string.inputpwd));
			} else {
				activity.passwordField.setError(null);
			}
		} else if (viewId == activity.nameField.getId()) {
			if (isEmpty) {
				activity.nameField.setError(activity.getString(R.string.inputname));
			} else {
				activity.nameField.setError(null);
			}
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
