/*
 * Replacement for afinal's FinalActivity (the afinal HTTP/bitmap library is not served): binds the
 * @ViewInject fields of the subclass once its layout is set. Written from the app's callers.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * onCreate is left alone, so subclasses can still request window features after super.onCreate.
 */
public class FinalActivity extends Activity {

	/**
	 * Only this layout-id form binds fields; afinal's FinalActivity also binds them after
	 * setContentView is called with a View.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView();
	}

	private void initInjectedView() {
		for (Field field : getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			try {
				View view = findViewById(inject.id());
				field.setAccessible(true);
				field.set(this, view);
				if (view != null && inject.click().length() > 0) {
					final Method method = getClass().getMethod(inject.click(), View.class);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								method.invoke(FinalActivity.this, v);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
