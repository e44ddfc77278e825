/*
 * Carries a list of Drug objects into DrugsListActivity and keeps it through recreation. Callers
 * build the launch Intent with getIntent, which start and startWithFlags wrap. The activity calls
 * fill to set its drugs field and save to put that field into outState, where the next fill reads
 * it.
 */
package org.melvimex.accatoolkit.drugs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.melvimex.accatoolkit.beans.Drug;

public final class DrugsListActivityStarter {
  private static final String DRUGS_KEY =
      "org.melvimex.accatoolkit.drugs.drugsStarterKey";

  public static void fill(DrugsListActivity targetInstance, Bundle savedInstanceState) {
    final Intent intent = targetInstance.getIntent();
    // Saved state is checked before the Intent, so a restored list is not replaced by the launch
    // extra. If neither source holds the key, drugs keeps its current value.
    if (savedInstanceState != null && savedInstanceState.containsKey(DRUGS_KEY)) {
      targetInstance.drugs = savedInstanceState.getParcelableArrayList(DRUGS_KEY);
    } else if (intent.hasExtra(DRUGS_KEY)) {
      targetInstance.drugs = intent.getParcelableArrayListExtra(DRUGS_KEY);
    }
  }

  public static void save(DrugsListActivity targetInstance, Bundle outState) {
    // A null list is still stored under the key, so the next fill restores null rather than the
    // Intent's list.
    outState.putParcelableArrayList(DRUGS_KEY, targetInstance.drugs);
  }

  public static Intent getIntent(Context context, ArrayList<Drug> drugs) {
    Intent intent = new Intent(context, DrugsListActivity.class);
    intent.putParcelableArrayListExtra(DRUGS_KEY, drugs);
    return intent;
  }

  public static void start(Context context, ArrayList<Drug> drugs) {
    context.startActivity(getIntent(context, drugs));
  }

  public static void startWithFlags(Context context, ArrayList<Drug> drugs,
      int flags) {
    Intent intent = getIntent(context, drugs);
    intent.addFlags(flags);
    context.startActivity(intent);
  }

}
