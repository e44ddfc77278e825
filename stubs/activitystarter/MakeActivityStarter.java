// Stand-in for the activitystarter library, which the registry does not serve: marks a class whose
// arguments its hand-written <ClassName>Starter moves in and out of Intents and Bundles.
package activitystarter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface MakeActivityStarter {
}
