/*
 * Builds an email intent with a subject, a body and the given attachments as file URIs, then opens
 * the system chooser so the user picks a mail app.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;

import net.synero.shzh.dmt.Attachment;

public final class ShareHelper {
	private Context context;

	public ShareHelper(final Context paramContext) {
		this.context = paramContext;
	}

	/**
	 * The list must not be null. One attachment gives a SEND intent with a single stream extra,
	 * two or more give SEND_MULTIPLE with a list of URIs, and an empty list gives a plain SEND
	 * with no stream. With three attachments, for example, three URIs are built, i becomes 1 and
	 * SEND_MULTIPLE is used. The method returns true once the chooser has been started.
	 */
	public final boolean sendEmail(final String paramString1, final String paramString2,
			ArrayList paramArrayList) {
		Intent localInttent;
		if (paramArrayList.size() > 0) {
			ArrayList list = new ArrayList();
			for (int m = 0; m < paramArrayList.size(); m++) {
				Uri localUri = Uri.fromFile(new File(((Attachment) paramArrayList
						.get(m)).path));
				list.add(localUri);
			}
			int i;
			if (list.size() > 1) {
				i = 1;
			} else {
				i = 0;
			}
			String str;
			if (i == 0) {
				str = "android.intent.action.SEND";
			} else {
				str = "android.intent.action.SEND_MULTIPLE";
			}
			localInttent = new Intent(str);
			if (i == 0) {
				localInttent.setType("message/rfc822");
				localInttent.putExtra("android.intent.extra.STREAM",
						(Parcelable) list.get(0));
			} else {
				localInttent.setType("*/*");
				localInttent.putParcelableArrayListExtra("android.intent.extra.STREAM", list);
			}
		} else {
			localInttent = new Intent("android.intent.action.SEND");
		}
		localInttent.setType("message/rfc822");
		localInttent.putExtra("android.intent.extra.SUBJECT", paramString1);
		localInttent.putExtra("android.intent.extra.TEXT", paramString2);
		localInttent.addCategory("android.intent.category.DEFAULT");
		this.context.startActivity(Intent.createChooser(localInttent, "请选择发送邮件客户端"));

		return true;
	}
}
