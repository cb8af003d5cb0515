package com.teltatia.game;

import com.badlogic.gdx.f;

import java.util.Vector;

/**
 * Sends every event to each processor in the order they were added. Each one sees the event
 * whatever the others return, and the broadcaster always reports it as unhandled.
 */
public class InputBroadcaster implements f {
    private Vector<f> processors = new Vector<f>();

    public void addProcessor(f proc) {
        processors.add(proc);
    }

    @Override
    public boolean a(char arg0) {
        // The index loop reads the size on every pass, so a processor added during dispatch also
        // gets the current event.
        for (int i = 0; i < processors.size(); i++) processors.get(i).a(arg0);
        return false;
    }

    @Override
    public boolean a(int arg0) {
        for (int i = 0; i < processors.size(); i++) processors.get(i).a(arg0);
        return false;
    }

    @Override
    public boolean a(int arg0, int arg1) {
        for (int i = 0; i < processors.size(); i++) processors.get(i).a(arg0, arg1);
        return false;
    }

    @Override
    public boolean a(int x, int y, int pointer) {
        for (int i = 0; i < processors.size(); i++) processors.get(i).a(x, y, pointer);
        return false;
    }

    @Override
    public boolean a(int x, int y, int pointer, int button) {
        for (int i = 0; i < processors.size(); i++) processors.get(i).a(x, y, pointer, button);
        return false;
    }

    @Override
    public boolean b(int arg0) {
        for (int i = 0; i < processors.size(); i++) processors.get(i).b(arg0);
        return false;
    }

    @Override
    public boolean b(int x, int y, int pointer, int button) {
        for (int i = 0; i < processors.size(); i++) processors.get(i).b(x, y, pointer, button);
        return false;
    }

    @Override
    public boolean c(int arg0) {
        for (int i = 0; i < processors.size(); i++) processors.get(i).c(arg0);
        return false;
    }
}
