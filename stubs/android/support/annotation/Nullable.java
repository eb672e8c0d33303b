// Stand-in for android.support.annotation.Nullable (support-annotations, served only by
// Google's repository): marks a value that may be null.
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
