/* Stand-in for DataFixerUpper (Mojang, not the library): com.mojang.serialization.Codec, only FLOAT, listOf and xmap, which this mod calls. A codec turns a value into JSON and back (plain host methods in place of DynamicOps). */
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Float> FLOAT = of(JsonPrimitive::new, JsonElement::getAsFloat);

    /** Host: the value as JSON. */
    JsonElement toJson(A value);

    /** Host: the value read from JSON. */
    A fromJson(JsonElement json);

    private static <A> Codec<A> of(Function<A, JsonElement> to, Function<JsonElement, A> from) {
        return new Codec<>() {
            @Override
            public JsonElement toJson(A value) {
                return to.apply(value);
            }

            @Override
            public A fromJson(JsonElement json) {
                return from.apply(json);
            }
        };
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            JsonArray array = new JsonArray();
            for (A a : list) array.add(toJson(a));
            return array;
        }, json -> {
            List<A> out = new ArrayList<>();
            // A wrong element type throws from Gson here, where DataFixerUpper's codecs report the
            // failure as an error DataResult instead.
            for (JsonElement e : json.getAsJsonArray()) out.add(fromJson(e));
            return List.copyOf(out);
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(s -> toJson(from.apply(s)), json -> to.apply(fromJson(json)));
    }
}
