/*
 * Builds models of the given class from cursor rows through Model.buildFromCursor, using the class
 * passed to createFromCursor rather than the stored one.
 */
package lib.app.store.models;

import android.database.Cursor;

public class ModelCreator<T extends Model> implements CursorCreator<T> {

        private Class mClassName;

        public ModelCreator(Class<T> className){
            mClassName = className;
        }
        @Override
        public T createFromCursor(Cursor c,  Class<T> className){
            return Model.buildFromCursor(c, className);
        }

        @Override
        public Class getClassName() {
            return mClassName;
        }
    }
