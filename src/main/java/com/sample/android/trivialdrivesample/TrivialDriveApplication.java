/*
 * onCreate builds one AppContainer, which wires a repository to a BillingDataSource given the
 * catalogue's SKUs split by type and to a GameStateModel.
 */
package com.sample.android.trivialdrivesample;

import android.app.Application;

// Holds the app-wide billing repository, reached by activities through appContainer.
public class TrivialDriveApplication extends Application {
    public AppContainer appContainer;

    public static class AppContainer {
        public final TrivialDriveRepository trivialDriveRepository;

        AppContainer(Application app) {
            trivialDriveRepository = new TrivialDriveRepository(
                    new BillingDataSource(app, TrivialDriveRepository.skusOfType("inapp"),
                            TrivialDriveRepository.skusOfType("subs")),
                    new GameStateModel(app));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // appContainer stays null until this runs.
        appContainer = new AppContainer(this);
    }
}
