/*
 * The static initializer fills the shared provider settings when this class loads, naming the
 * database and listing the model classes it holds.
 */
package lib.app.store.models;

import java.util.Arrays;

public class DbProvider extends CommonDbProvider {
    static {
        DATABASE_VERSION = 1;
        AUTHORITY = "lib.app.store.models.DbProvider";
        DATABASE_NAME = "app_store.db";
        MODELS_CLASSES = Arrays.asList(new Class[]{
                AppModel.class,
                DebugModel.class
        });
    }
}
