/*
 * Interprets launch intents by reading the authority and the query parameters of their data URI.
 * handleLaunchIntent sends a "settings_button" source to the bar preferences screen and every
 * other source to showSearch, which gets its intent from the subclass through createSearchIntent.
 * Metrics are reported afterwards, and only for intents whose authority is "notification".
 * createSearchAppMainIntent is a helper subclasses can use to target the main activity of a given
 * package.
 */
package ru.yandex.searchlib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import ru.yandex.common.clid.AppEntryPoint;
import ru.yandex.searchlib.notification.NotificationPreferencesWrapper;
import ru.yandex.searchlib.stat.MetricaLogger;
import ru.yandex.searchlib.util.Log;

abstract class BaseLaunchIntentHandler<L extends MetricaLogger> implements LaunchIntentHandler, DefaultLaunchIntentConstants {
	private static final String TAG = BaseLaunchIntentHandler.class.getName();

	@NonNull
	private final NotificationPreferencesWrapper mNotificationPreferences;
	@NonNull
	protected final L mMetricaLogger;
	@NonNull
	private final UiConfig mUiConfig;

	protected BaseLaunchIntentHandler(
			@NonNull final NotificationPreferencesWrapper notificationPreferences,
			@NonNull final L metricaLogger,
			@NonNull final UiConfig uiConfig) {
		mNotificationPreferences = notificationPreferences;
		mMetricaLogger = metricaLogger;
		mUiConfig = uiConfig;
	}

	@Override
	public boolean isFromNotification(@Nullable final Intent intent) {
		return checkForAuthority(intent, "notification");
	}

	@Override
	public boolean isFromWidget(@Nullable final Intent intent) {
		return checkForAuthority(intent, "widget");
	}

	@Override
	public boolean needAskForTurnOff(@Nullable final Intent intent) {
		return getParameter(intent, "ask_for_turn_off", false);
	}

	@Override
	@Nullable
	public String getTrendQuery(@Nullable final Intent intent) {
		return getParameter(intent, "trend_query");
	}

	@Override
	public boolean needProceedToSerp(@Nullable final Intent intent) {
		// True only for a "search_button" source that also carries a non-empty trend query.
		return "search_button".equals(getParameter(intent, "source")) && !TextUtils.isEmpty(getTrendQuery(intent));
	}

	@Override
	public boolean needVoiceSearch(@Nullable final Intent intent) {
		return "mic_button".equals(getParameter(intent, "source"));
	}

	/**
	 * Copies the launch intent, so its action and extras carry over, then replaces component, data
	 * and flags. Example: a widget launch with query "source=mic_button" yields URI_WIDGET with
	 * query "source=mic_button&voice=true".
	 */
	@NonNull
	protected Intent createSearchAppMainIntent(final @Nullable Intent launchIntent,
											   @NonNull final AppEntryPoint entryPoint,
											   final boolean needAskForTurnOff,
											   @NonNull final String packageName) {
		final Intent intent;
		if (null != launchIntent) {
			intent = new Intent(launchIntent);
		} else {
			intent = new Intent();
		}

		final Uri data;
		switch (entryPoint.getType()) {
			case BAR:
				data = URI_NOTIFICATION;
				break;
			case WIDGET:
				data = URI_WIDGET;
				break;
			case LABEL:
				data = URI_LABEL;
				break;
			default:
				data = URI_OTHER;
				break;
		}

		// The launch data's parameters (source, trend query) go along for the search screen to read.
		final Uri.Builder dataBuilder = data.buildUpon();
		// Only the query is taken; scheme, authority and path come from the entry-point URI chosen
		// above.
		if (launchIntent != null && launchIntent.getData() != null) {
			dataBuilder.encodedQuery(launchIntent.getData().getEncodedQuery());
		}
		if (needVoiceSearch(launchIntent)) {
			dataBuilder.appendQueryParameter("voice", Boolean.TRUE.toString());
		}
		final Uri finalData = dataBuilder.build();

		// setFlags replaces any flags copied from the launch intent; SINGLE_TOP with CLEAR_TOP
		// brings an existing main activity to the top instead of stacking a new one.
		intent.setComponent(new ComponentName(packageName, "ru.yandex.searchplugin.MainActivity"))
				.setData(finalData)
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("EXTRA_IS_ASK_FOR_TURN_OFF", needAskForTurnOff);
		entryPoint.saveToIntent(intent);

		return intent;
	}

	/**
	 * Resolve search intent and show search activity.
	 *
	 * @param context Context for starting search.
	 * @param launchIntent Launch intent.
	 * @return true if search activity shown, false - otherwise.
	 */
	protected boolean showSearch(@NonNull final Context context, final @Nullable Intent launchIntent) {
		// Intents without a saved entry point count as launcher starts.
		AppEntryPoint entryPoint = AppEntryPoint.fromIntent(launchIntent);
		if (null == entryPoint) {
			entryPoint = AppEntryPoint.LAUNCHER;
		}

		final Intent searchIntent = createSearchIntent(context, launchIntent, entryPoint, needAskForTurnOff(launchIntent));

		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
		// context.
		if (!(context instanceof Activity)) {
			searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // if context is not activity
		}

		// A missing target activity is logged and reported as false instead of propagating.
		try {
			context.startActivity(searchIntent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "Search activity is failed!", e);
			return false;
		}
	}

	@NonNull
	protected abstract Intent createSearchIntent(@NonNull final Context context,
												 @Nullable final Intent launchIntent,
												 @NonNull final AppEntryPoint entryPoint,
												 final boolean needAskForTurnOff);

	@Override
	public void handleLaunchIntent(@NonNull final Context context, @Nullable final Intent launchIntent) {
		// Routing happens first and reporting second; the report methods ignore intents that are
		// not from the notification.
		if (isFromSettings(launchIntent)) {
			handleSettingsLaunch(context, launchIntent);
			reportSettingsClicked(launchIntent);
		} else {
			showSearch(context, launchIntent);
			reportBarClicked(launchIntent);
		}
	}

	private void handleSettingsLaunch(@NonNull final Context context, @Nullable final Intent launchIntent) {
		final Intent splashPrefsIntent = mUiConfig.createBarPrefsIntent(context);
		context.startActivity(splashPrefsIntent);
	}

	private void reportSettingsClicked(@Nullable final Intent intent) {
		if (null != intent && isFromNotification(intent)) {
			mMetricaLogger.reportBarElementClicked("settings");
		}
	}

	private void reportBarClicked(@Nullable final Intent intent) {
		if (null != intent && isFromNotification(intent)) {
			// Reports whether the click goes on to results, using the same needProceedToSerp rule
			// as the launch.
			mMetricaLogger.reportBarClicked(mNotificationPreferences, getTrendQuery(intent), needProceedToSerp(intent));
		}
	}

	private boolean isFromSettings(final Intent intent) {
		return "settings_button".equals(getParameter(intent, "source"));
	}

	/**
	 * A null intent or null data counts as a non-match.
	 */
	private boolean checkForAuthority(@Nullable final Intent intent, @NonNull final String authority) {
		if (intent != null) {
			final Uri data = intent.getData();
			if (data != null) {
				return authority.equals(data.getAuthority());
			}
		}
		return false;
	}

	@Nullable
	private String getParameter(@Nullable final Intent intent, @NonNull final String paramName) {
		if (intent != null) {
			final Uri data = intent.getData();
			if (data != null) {
				return data.getQueryParameter(paramName);
			}
		}
		return null;
	}

	/**
	 * Returns false when there is no intent or data. Otherwise Uri.getBooleanQueryParameter
	 * applies defaultValue for an absent parameter and reads "false" or "0" as false and anything
	 * else as true.
	 */
	private boolean getParameter(@Nullable final Intent intent, @NonNull final String paramName, final boolean defaultValue) {
		if (intent != null) {
			final Uri data = intent.getData();
			if (data != null) {
				return data.getBooleanQueryParameter(paramName, defaultValue);
			}
		}
		return false;
	}
}
