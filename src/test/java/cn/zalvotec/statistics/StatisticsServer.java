package cn.zalvotec.statistics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.user.data.UserRepository;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;

import stubserver.ApiException;
import stubserver.Handler;
import stubserver.ServerRule;
import stubserver.State;

/**
 * The API stand-in, signed in as the agent account of a fleet of its own (agent 900), to which the
 * tests add their vehicles and wearers.
 */
public class StatisticsServer extends ServerRule {
    public static final String TODAY = LocalDate.now().toString();
    public static final int AGENT = 900, USER = 9001;

    @Override
    protected void before() throws Throwable {
        super.before();
        NetRequest.sBaseUrl = "http://webapi.com.gps-service.example/";
        State.Agent fleet = new State.Agent();
        fleet.AgentId = AGENT;
        fleet.AgentName = "Test Fleet";
        server.state.agents.add(fleet);
        State.User agent = new State.User();
        agent.UserId = USER;
        agent.UserAccount = "fleet01";
        agent.AccountType = 1;
        agent.AgentId = AGENT;
        agent.ExtraData = "{}";
        agent.Password = "123456";
        server.state.users.add(agent);
        UserRepository.saveLoginUser(new Gson().fromJson(server.state.login("fleet01", "123456").view(), User.class));
    }

    /** Waits until no loading dialog shows, i.e. every request the screen made has answered. */
    public static void awaitLoaded() throws Exception {
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return false;
            return true;
        });
    }

    /** The row at position, once the list has scrolled to it and laid it out. */
    public static View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            holder[0] = list.findViewHolderForAdapterPosition(position);
            return holder[0] != null;
        });
        return holder[0].itemView;
    }

    /**
     * Scrolls to the list's last row while the route at path fails, then, with the route back,
     * scrolls up and down again, so the list asks once more for the page that failed.
     */
    public void loadMoreFailingOnce(RecyclerView list, String path, int last) throws Exception {
        Handler rows = server.routes.get(path);
        server.register(path, r -> {
            throw new ApiException(0, "busy");
        });
        row(list, last);
        awaitLoaded();
        server.register(path, rows);
        row(list, 0);
        row(list, last);
    }

    /** A vehicle of the fleet with one trip of the given km at 08:00-08:30 today, going north. */
    public State.Device addVehicle(long imei, String name, double km) {
        State.Device d = new State.Device();
        d.II = imei;
        d.TN = name;
        d.IC = 1;
        d.AgentId = AGENT;
        d.RS = 1;
        d.Icon = "car";
        d.LT = d.ST = d.LCT = TODAY + "T08:30:00";
        d.EI = "[]";
        for (int i = 0; i < 3; i++) {
            State.TrackPoint p = new State.TrackPoint();
            p.LA = 28 + km / 111.2 * i / 2;
            p.LO = 77;
            p.SP = i == 0 ? 0 : km * 4;
            p.LT = TODAY + "T08:" + (i * 15 < 10 ? "0" : "") + i * 15 + ":00";
            d.Track.add(p);
        }
        server.state.devices.add(d);
        return d;
    }

    /** A care watch (IC 17) of the fleet with readings today: time HH:mm, then BT, HR, BP, BO, RR, CO. */
    public void addWearer(long imei, String name, Object[]... readings) {
        State.Device d = new State.Device();
        d.II = imei;
        d.TN = name;
        d.IC = 17;
        d.AgentId = AGENT;
        d.RS = 2;
        d.PR = 64;
        d.LA = 28.6;
        d.LO = 77.2;
        d.LT = d.ST = d.LCT = TODAY + "T08:30:00";
        d.EI = "[]";
        server.state.devices.add(d);
        for (Object[] r : readings) {
            JsonObject v = new JsonObject();
            v.addProperty("IMEI", imei);
            v.addProperty("DT", TODAY + "T" + r[0] + ":00");
            v.addProperty("BT", (Number) r[1]);
            v.addProperty("HR", (Number) r[2]);
            v.addProperty("BP", (String) r[3]);
            v.addProperty("BO", (Number) r[4]);
            v.addProperty("RR", (Number) r[5]);
            v.addProperty("CO", (Number) r[6]);
            server.state.vitalSigns.add(v);
        }
    }
}
