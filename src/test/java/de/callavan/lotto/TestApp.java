package de.callavan.lotto;

import android.Manifest;
import android.app.Application;

import de.callavan.lotto.provider.LottoLand;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Prefs;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.file.Path;

/** The app's start as the tests need it, and the servers' stand-in (stubs/server) for one test. */
public final class TestApp {

	private TestApp() {
	}

	/** A fresh process: the app's singletons (Prefs, Texts, Lotteries) as AppUtils.initLibraries starts them. */
	public static Application start() {
		Application app = RuntimeEnvironment.getApplication();
		Prefs.setInstance(null);
		AppUtils.initLibraries(app);
		return app;
	}

	/** As the launcher leaves it: the storage permission granted (AppUtils.requestStoragePermission), the default provider taken. */
	public static Application startWithStorage() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Application app = start();
		LottoProvider.setCurrentLottoProvider(new LottoLand().getClassName());
		return app;
	}

	/** StubServer (default package, so reached by name) on a free port, in a temporary folder; stopped after the test. */
	public static final class Server extends TemporaryFolder {

		private Object server;
		private Path received;

		/** Serves the files under data and keeps what it receives in received(); returns the port. */
		public int start(Path data) throws Exception {
			received = newFolder("received").toPath();
			server = Class.forName("StubServer").getConstructor(int.class, Path.class, Path.class)
					.newInstance(0, data, received);
			return (int) server.getClass().getMethod("start").invoke(server);
		}

		public Path received() {
			return received;
		}

		@Override
		protected void after() {
			try {
				if (server != null)
					server.getClass().getMethod("stop").invoke(server);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			} finally {
				super.after();
			}
		}
	}
}
