/*
 * Stand-in for Google Play services' maps renderer, which isn't on these machines. It plays the
 * part of the delegates behind the Maps SDK's BitmapDescriptorFactory, Marker and Circle: each
 * keeps what is set on it and hands it back. Not the real renderer: nothing is drawn.
 */
package gms;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzh;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public final class MapsStandIn {

    private MapsStandIn() {
    }

    /**
     * Installs the bitmap descriptor factory: fromBitmap wraps the bitmap, fromResource decodes
     * the resource as a bitmap.
     */
    public static void install(Resources resources) {
        BitmapDescriptorFactory.zza((zze) Proxy.newProxyInstance(zze.class.getClassLoader(),
                new Class<?>[]{zze.class}, (proxy, method, args) -> {
                    if (args == null || args.length != 1) {
                        return null; // asBinder
                    }
                    if (args[0] instanceof Integer) {
                        return ObjectWrapper.wrap(BitmapFactory.decodeResource(resources, (Integer) args[0]));
                    }
                    if (args[0] instanceof android.graphics.Bitmap) {
                        return ObjectWrapper.wrap(args[0]);
                    }
                    throw new UnsupportedOperationException(method.getName());
                }));
    }

    public static Marker newMarker() {
        return new Marker(delegate(zzt.class));
    }

    public static Circle newCircle() {
        return new Circle(delegate(zzh.class));
    }

    /**
     * A delegate that keeps each setX value and hands it back from getX or isX. The tag goes in
     * through zze and out through zzk; remove() hides what it removes.
     */
    private static <T> T delegate(Class<T> type) {
        Map<String, Object> values = new HashMap<>();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("zze")) {
                        values.put("Tag", args[0]);
                    } else if (name.equals("zzk")) {
                        return values.get("Tag");
                    } else if (name.equals("remove")) {
                        values.put("Visible", false);
                    } else if (name.startsWith("set")) {
                        values.put(name.substring(3), args.length == 1 ? args[0] : args);
                    } else if (name.startsWith("get") || name.startsWith("is")) {
                        Object value = values.get(name.substring(name.startsWith("is") ? 2 : 3));
                        if (value != null) {
                            return value;
                        }
                    }
                    Class<?> returned = method.getReturnType();
                    if (returned == boolean.class) {
                        return false;
                    } else if (returned == int.class) {
                        return 0;
                    } else if (returned == float.class) {
                        return 0f;
                    } else if (returned == double.class) {
                        return 0d;
                    }
                    return null;
                }));
    }
}
