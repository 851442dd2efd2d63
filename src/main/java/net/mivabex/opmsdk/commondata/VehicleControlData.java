/*
 * Builds the rows of vehicle control buttons, each a ControlDataBean with an icon, a Chinese label
 * and a visible flag. The bottom row holds open cabinet, open battery compartment and remote
 * control; the middle row holds move car, monitor and task record. Each call returns a new list,
 * so a caller may change it without affecting later calls. Each label comes from looking up the
 * matching string constant in showZHName.
 */
package net.mivabex.opmsdk.commondata;

import java.util.ArrayList;
import java.util.List;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.models.ControlDataBean;

public class VehicleControlData {

    /**
     * These strings serve only as keys for the label lookup; each bean stores the resolved label,
     * not the key.
     */
    public static final String openCabinet = "openCabinet";
    public static final String batteryControl = "batteryControl";
    public static final String remoteControl = "remoteControl";
    public static final String moveCar = "moveCar";
    public static final String gotoMonitor = "gotoMonitor";
    public static final String taskRecord = "taskRecord";
    public static final String interaction = "interaction";
    public static final String lightControl = "lightControl";

    public static List<ControlDataBean> bottomControlData(){
        List<ControlDataBean> list = new ArrayList<>();
        ControlDataBean openCabinet = new ControlDataBean();
        openCabinet.setImagePath(R.mipmap.open_cabinet_icon);
        openCabinet.setCheckName(showZHName(VehicleControlData.openCabinet));
        // Bottom-row states are 0, 1 and 5 for cabinet, battery and remote control, while the
        // middle row never calls setState.
        openCabinet.setState(0);
        openCabinet.setShow(true);

        ControlDataBean openBattery = new ControlDataBean();
        openBattery.setImagePath(R.mipmap.open_battery_icon);
        openBattery.setCheckName(showZHName(VehicleControlData.batteryControl));
        openBattery.setState(1);
        openBattery.setShow(true);

        ControlDataBean remoteControl = new ControlDataBean();
        remoteControl.setImagePath(R.mipmap.remote_control_icon);
        remoteControl.setCheckName(showZHName(VehicleControlData.remoteControl));
        remoteControl.setState(5);
        remoteControl.setShow(true);
        list.add(openCabinet);
        list.add(openBattery);
        list.add(remoteControl);


        return list;
    }
    public static List<ControlDataBean> middleControlData(){
        List<ControlDataBean> list = new ArrayList<>();
        ControlDataBean moveCar = new ControlDataBean();
        moveCar.setImagePath(R.mipmap.move_the_car_icon);
        moveCar.setCheckName(showZHName(VehicleControlData.moveCar));
        // The state is left at whatever ControlDataBean holds by default.
        moveCar.setShow(true);

        ControlDataBean monitor = new ControlDataBean();
        monitor.setImagePath(R.mipmap.monitor_icon);
        monitor.setCheckName(showZHName(VehicleControlData.gotoMonitor));
        monitor.setShow(true);

        ControlDataBean taskRecord = new ControlDataBean();
        taskRecord.setImagePath(R.mipmap.task_record_icon);
        taskRecord.setCheckName(showZHName(VehicleControlData.taskRecord));
        taskRecord.setShow(true);

        list.add(moveCar);
        list.add(monitor);
        list.add(taskRecord);

        return list;
    }

    /**
     * interaction and lightControl have no label and return "未知".
     */
    private static String showZHName(String name) {
        // A null name throws NullPointerException; the case labels compile because the keys are
        // constant strings.
        switch (name) {
            case gotoMonitor:
                return "监控";
            case moveCar:
                return "挪车";

            case taskRecord:
                return "任务记录";
            case openCabinet:
                return "开柜门";
            case batteryControl:
                return "开电池舱";
            case remoteControl:
                return "遥控";
            default:
                return "未知";
        }
    }
}
