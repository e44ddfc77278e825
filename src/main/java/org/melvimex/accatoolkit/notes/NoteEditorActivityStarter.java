/*
 * Passes a Note into NoteEditorActivity as a Serializable extra and keeps it through recreation.
 * getIntent builds the Intent that start and startWithFlags launch. fill sets the activity's note,
 * taking a saved Bundle before the Intent, and save writes it back for the next fill.
 */
package org.melvimex.accatoolkit.notes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.melvimex.accatoolkit.beans.database.Note;

public final class NoteEditorActivityStarter {
  private static final String NOTE_KEY =
      "org.melvimex.accatoolkit.notes.noteStarterKey";

  public static void fill(NoteEditorActivity targetInstance, Bundle savedInstanceState) {
    final Intent intent = targetInstance.getIntent();
    if (savedInstanceState != null && savedInstanceState.containsKey(NOTE_KEY)) {
      // The cast assumes the value under NOTE_KEY is a Note; a stored null passes the cast
      // unchanged.
      targetInstance.note = (Note)savedInstanceState.getSerializable(NOTE_KEY);
    } else if (intent.hasExtra(NOTE_KEY)) {
      targetInstance.note = (Note)intent.getSerializableExtra(NOTE_KEY);
    }
  }

  public static void save(NoteEditorActivity targetInstance, Bundle outState) {
    // The key is written even for a null note, so a later fill takes this branch and ignores the
    // Intent.
    outState.putSerializable(NOTE_KEY, targetInstance.note);
  }

  public static Intent getIntent(Context context, Note note) {
    Intent intent = new Intent(context, NoteEditorActivity.class);
    intent.putExtra(NOTE_KEY, note);
    return intent;
  }

  public static void start(Context context, Note note) {
    context.startActivity(getIntent(context, note));
  }

  public static void startWithFlags(Context context, Note note, int flags) {
    Intent intent = getIntent(context, note);
    intent.addFlags(flags);
    context.startActivity(intent);
  }

}
