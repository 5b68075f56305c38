/*
 * Provides a wallpaper service whose engine adds nothing to the base Engine's behaviour.
 */
package ru.brirodex.measure.temperature.free.eddystricks;

import android.service.wallpaper.WallpaperService;

public class OneTrick extends WallpaperService{

	@Override
	public Engine onCreateEngine() {
		return new OneTrickEngine();
	}

	class OneTrickEngine extends Engine {

		public OneTrickEngine() {
			super();
		}
	}
}
