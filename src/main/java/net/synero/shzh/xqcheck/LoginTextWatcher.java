/*
 * Watches one login input and flags it with an error message while it is empty, clearing the error
 * once it has text; the field is picked by the view ID given at construction.
 */
package net.synero.shzh.xqcheck;

import android.text.Editable;
import android.text.TextWatcher;

import net.synero.shzh.R;

import org.apache.commons.lang3.StringUtils;

/**
 * 文本字段变动监听, 内容为空时显示错误提示
 */
public final class LoginTextWatcher implements TextWatcher {
	final TJBLogin login;

	private int fieldId;

	public LoginTextWatcher(TJBLogin login, int fieldID) {
		this.login = login;
		this.fieldId = fieldID;
	}

	public void afterTextChanged(Editable s) {
		String content = s.toString();
		boolean isEmpty = StringUtils.isEmpty(content);

		// The stored ID is matched against each input's own ID to decide which field to flag; an
		// ID that matches neither field is ignored.
		if (this.fieldId == login.passwordInput.getId()) {
			if (isEmpty) {
				login.passwordInput.setError(login.getString(R.string.inputpwd));
			} else {
				login.passwordInput.setError(null);
			}
		} else if (this.fieldId == login.userNameInput.getId()) {
			if (isEmpty) {
				login.userNameInput
						.setError(login.getString(R.string.inputname));
			} else {
				login.userNameInput.setError(null);
			}
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
