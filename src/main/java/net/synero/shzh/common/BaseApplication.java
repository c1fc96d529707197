/*
 * Application subclass that stores itself in the static instance field when onCreate runs, giving
 * code without a Context a way to reach the application object; instance is null before that.
 */
package net.synero.shzh.common;

import com.activeandroid.app.Application;

public class BaseApplication extends Application {
	public boolean active = true;
	public static BaseApplication instance;
	public BaseApplication(){
		super();
	}
	@Override
	public void onCreate() {
		super.onCreate();
        instance = this;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
