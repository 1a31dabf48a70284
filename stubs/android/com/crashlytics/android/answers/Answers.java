// Stand-in for the Answers kit that Fabric.with takes: it does nothing.
package com.crashlytics.android.answers;

public class Answers {
}
