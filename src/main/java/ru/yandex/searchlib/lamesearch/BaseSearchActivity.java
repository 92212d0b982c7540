/*
 * Contract a search activity must meet to host the voice dialog: it tracks the chooser dialog,
 * receives the recognized query, launches a search tagged with a source string, and exposes the
 * query and a ClidManager.
 */
package ru.yandex.searchlib.lamesearch;

import android.app.AlertDialog;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import ru.yandex.common.clid.ClidManager;

public abstract class BaseSearchActivity extends AppCompatActivity {

    public abstract void setVoiceChoiceDialog(AlertDialog dialog);

    public abstract void setVoiceQuery(String query);

    public abstract void createItemFromQueryAndLaunch(@NonNull String source);

    public abstract String getQuery();

    public abstract void setQuery(String currentQuery);

    public abstract ClidManager getClidManager();
}
