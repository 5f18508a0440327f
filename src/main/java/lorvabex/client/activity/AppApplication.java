package lorvabex.client.activity;

import android.app.Application;

/**
 * The app's Application, named in the manifest. The screens cast getApplication() to it and
 * use it as the context of their toasts.
 */
public class AppApplication extends Application {
}
