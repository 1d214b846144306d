package jp.taldatia.audioplayerwitheqtrial;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The 4x1 home-screen widget. apWservice draws it; taps and the service's broadcasts go to
 * mainWidget45, which serves every size.
 */
public class mainWidget extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Every widget size starts the same service and passes its own size constant.
		apWidget.startWidgetService(context, apWservice.WIDGET_41);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// The cleanup is left to mainWidget45, since that class serves every size.
		new mainWidget45().onDisabled(context);
	}
}
