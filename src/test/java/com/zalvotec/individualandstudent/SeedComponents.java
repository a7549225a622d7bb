/*
 * Answers the CC calls that the individual-and-student module makes to the user and device
 * modules. Tests choose the user with use and build device parameters with device. The before and
 * after hooks register and remove both components for each test.
 */
package com.zalvotec.individualandstudent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.google.gson.Gson;

import org.junit.rules.ExternalResource;

import stubserver.ApiServer;
import stubserver.ServerRule;

/**
 * Test-only component_user (user_get_user: the chosen seed user) and component_device
 * (device_get_device_info_by_imei: the device's phone from the server's data), written by other
 * modules; unregistered after each test.
 */
public class SeedComponents extends ExternalResource {

    private final ServerRule mServer;
    /**
     * Null until use is called, and in that case component_user returns a null user.
     */
    private User mUser;

    private final IDynamicComponent mUserComponent = new IDynamicComponent() {
        @Override
        public String getName() {
            return "component_user";
        }

        @Override
        public boolean onCall(CC cc) {
            // The result is sent before onCall returns, so false tells CC that no later answer
            // will follow.
            CC.sendCCResult(cc.getCallId(), CCResult.success("user_key_user", mUser));
            return false;
        }
    };

    private final IDynamicComponent mDeviceComponent = new IDynamicComponent() {
        @Override
        public String getName() {
            return "component_device";
        }

        @Override
        public boolean onCall(CC cc) {
            // The passed device is changed in place: it gets the server's current phone number. A
            // number saved through the API therefore shows up here. The code holds the server
            // state's lock while reading it.
            Device device = cc.getParamItem("map_key_selected_device");
            synchronized (mServer.server.state) {
                device.TMB = mServer.server.state.device(device.II).TMB;
            }
            CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_selected_device", device));
            return false;
        }
    };

    public SeedComponents(ServerRule server) {
        mServer = server;
    }

    /** Logs in the seed user userId for the screens and components. */
    public void use(int userId) {
        // Round-trips the server's view of the user through Gson, giving the module its own User
        // object.
        mUser = new Gson().fromJson(mServer.server.state.user(userId).view(), User.class);
    }

    public Device device(long imei) {
        // Serialises the server's device with ApiServer's Gson and parses it back with a default
        // Gson, so each call returns a fresh Device.
        return new Gson().fromJson(ApiServer.GSON.toJson(mServer.server.state.device(imei)), Device.class);
    }

    @Override
    protected void before() {
        CC.registerComponent(mUserComponent);
        CC.registerComponent(mDeviceComponent);
    }

    @Override
    protected void after() {
        CC.unregisterComponent(mUserComponent);
        CC.unregisterComponent(mDeviceComponent);
    }
}
