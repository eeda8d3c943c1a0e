/*
 * Runs against whichever server the cab.url system property names. It stores a start position in
 * Pref, signs in and keeps the returned user before calling reload. Then it lists the races,
 * accepts the first one and prints each recorded answer.
 */
package com.solmerio.cabdriver;

import android.content.Context;

import com.solmerio.cabdriver.controllers.Api;
import com.solmerio.cabdriver.listeners.L;
import com.solmerio.cabdriver.listeners.LIModel;
import com.solmerio.cabdriver.models.Point;
import com.solmerio.cabdriver.models.Race;
import com.solmerio.cabdriver.models.User;
import com.solmerio.cabdriver.utils.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Signs in, lists the races and accepts the first one listed, an open request, against the backend
 * that cab.url names: mvn test -Dtest=Example -Dcab.url=http://localhost:8080/
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws InterruptedException {
        Context ctx = RuntimeEnvironment.getApplication();
        Pref.ins(ctx).setPoint(new Point(-33.4372, -70.6506, 90, 12));
        Api api = Api.ins(ctx);
        // L is used raw because the proxy can't carry a type argument, hence the unchecked casts.
        Answer login = Answer.call(L.class, l -> api.login("ana@cab.test", "ana123", l));
        System.out.println("login: " + login);
        Pref.ins(ctx).setUser((User) login.value);
        api.reload();
        Answer races = Answer.call(L.class, api::getRaces);
        System.out.println("races: " + races);
        // A failed listing leaves the value null and an empty one has no first race; either way
        // this line throws and ends the run.
        Race open = ((List<Race>) races.value).get(0);
        System.out.println("accept race " + open.getId() + ": " + Answer.call(LIModel.class, l -> api.acceptRace(open, l)));
    }
}
