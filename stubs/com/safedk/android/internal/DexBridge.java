// Stand-in for the SafeDK monitoring SDK's object factory: a new instance of the class that a
// type descriptor such as "Landroid/content/Intent;" names.
package com.safedk.android.internal;

public class DexBridge {

    public static Object generateEmptyObject(String descriptor) {
        try {
            return Class.forName(descriptor.substring(1, descriptor.length() - 1).replace('/', '.'))
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
