package com.pelrotor.android.useragent;

import b.a.g.b.h;
import b.a.g.b.l;

import java.io.BufferedReader;
import java.io.IOException;

final class ReadLineTask extends h implements b.a.g.a.a {
    final l.a holder;
    final BufferedReader reader;

    @Override
    public final Object a() {
        try {
            return (String) (this.holder.a = this.reader.readLine());
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    ReadLineTask(l.a holder, BufferedReader reader) {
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
