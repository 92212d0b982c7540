/*
 * Builds the pending intents that open LaunchActivity from the notification bar and from widgets.
 * It encodes source, the ask-for-turn-off flag and the trend query as query parameters that
 * BaseLaunchIntentHandler reads back, and it tags the entry point in the intent.
 */
package ru.yandex.searchlib;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import ru.yandex.common.clid.AppEntryPoint;

abstract class BaseLaunchIntentBuilder implements LaunchIntentBuilder, DefaultLaunchIntentConstants {

	@Override
	@NonNull
	public PendingIntent createNotificationPendingIntent(@NonNull final Context context, @NonNull final String source, final boolean isAskForTurnOff, @Nullable final String trendQuery) {
		final Uri.Builder dataBuilder = URI_NOTIFICATION.buildUpon().appendQueryParameter("source", source);
		if (isAskForTurnOff) {
			dataBuilder.appendQueryParameter("ask_for_turn_off", Boolean.TRUE.toString());
		}
		if (!TextUtils.isEmpty(trendQuery)) {
			dataBuilder.appendQueryParameter("trend_query", trendQuery);
		}

		final Intent intent = new Intent(context, LaunchActivity.class).setData(dataBuilder.build());
		AppEntryPoint.BAR.saveToIntent(intent);

		// Request code 0 is shared by all notification intents; the flags come from the
		// overridable getNotificationPendingIntentFlags.
		return PendingIntent.getActivity(context, 0, intent, getNotificationPendingIntentFlags());
	}

	protected int getNotificationPendingIntentFlags(){
		return PendingIntent.FLAG_IMMUTABLE;
	}

	@Override
	@NonNull
	public PendingIntent createWidgetPendingIntent(@NonNull final Context context, @NonNull final String providerName, final int appWidgetId, @NonNull final String source, @Nullable final String trendQuery) {
		final Uri.Builder dataBuilder = URI_WIDGET.buildUpon()
				.appendQueryParameter("source", source);
		if (!TextUtils.isEmpty(trendQuery)) {
			dataBuilder.appendQueryParameter("trend_query", trendQuery);
		}

		final Intent intent = new Intent(context, LaunchActivity.class).setData(dataBuilder.build());
		AppEntryPoint.widget(providerName, appWidgetId).saveToIntent(intent);

		// Using the widget id as the request code keeps each widget's pending intent apart, and
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing match with the current entry
		// point.
		return PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
