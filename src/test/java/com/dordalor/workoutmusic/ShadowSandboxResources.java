/*
 * Replaces only the Resources constructor that takes a ClassLoader. A null loader becomes the one
 * that loaded Resources, which under Robolectric is the sandbox's, and any other loader passes
 * through. The shadow applies only in tests whose Robolectric config lists it.
 */
package com.dordalor.workoutmusic;

import static org.robolectric.shadow.api.Shadow.invokeConstructor;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;

/**
 * Resources made without a class loader take the system one, which on a device holds the
 * framework's classes. Under Robolectric that is the JVM's, whose framework classes are not the
 * sandbox's, so AppCompat's TintResources could not inflate the framework's spinner drawable
 * (ProgressDialog). This gives them the sandbox's class loader instead.
 */
@Implements(Resources.class)
public class ShadowSandboxResources extends ShadowResources {

	@RealObject
	private Resources resources;

	@Implementation
	protected void __constructor__(ClassLoader classLoader) {
		// invokeConstructor runs the real constructor on the instance being built, so the object
		// is still fully constructed; only its argument changes.
		invokeConstructor(Resources.class, resources, from(ClassLoader.class,
				classLoader == null ? Resources.class.getClassLoader() : classLoader));
	}
}
