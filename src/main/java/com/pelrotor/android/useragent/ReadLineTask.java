/*
 * Kotlin function object that reads one line from the reader, stores it in the shared holder and
 * returns it. This lets a loop test the result for null while keeping the line.
 */
package com.pelrotor.android.useragent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import java.io.BufferedReader;
import java.io.IOException;

final class ReadLineTask extends Lambda<String> implements Function0<String> {
    final Ref.ObjectRef<String> holder;
    final BufferedReader reader;

    @Override
    public final String invoke() {
        try {
            return this.holder.element = this.reader.readLine();
        } catch (IOException e) {
            // Lets the reader's IOException leave invoke unchanged, because Function0.invoke
            // declares no checked exceptions.
            throw sneakyThrow(e);
        }
    }

    ReadLineTask(Ref.ObjectRef<String> holder, BufferedReader reader) {
        super(0);
        this.holder = holder;
        this.reader = reader;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
