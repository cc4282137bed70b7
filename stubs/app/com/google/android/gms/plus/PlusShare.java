package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Google+ share builder, which no reachable registry serves. Only the members
 * ShareResultsActivity calls: the intent is an ordinary share (ACTION_SEND) of the text and link.
 */
public class PlusShare {

	public static class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND);
		private String text = "";
		private Uri contentUrl;

		public Builder(Activity activity) {
		}

		public Builder setType(String type) {
			intent.setType(type);
			return this;
		}

		public Builder setText(CharSequence text) {
			this.text = String.valueOf(text);
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			contentUrl = uri;
			return this;
		}

		public Intent getIntent() {
			intent.putExtra(Intent.EXTRA_TEXT, contentUrl == null ? text : text + " " + contentUrl);
			return intent;
		}
	}
}
