/*
 * Builds one fixed revenue-multiple event definition and adds it to the caller's event list,
 * wrapped in an IaaRevenueMultipleEvent that later reads its name, multiple and area back through
 * the getters. generateEvent fills every field in place rather than reading configuration, so each
 * call appends a new, identical event. Apart from toString, the class is plain state: the setters
 * store values, and the getters return them unchanged.
 */
package com.drarania.grt.config.model;

import com.drarania.grt.event.processor.BaseGrtEvent;
import com.drarania.grt.event.processor.IaaRevenueMultipleEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IaaRevenueMultipleModel extends BaseGrtModel {

    private static final String EVENT_NAME = "grt_client_revenue_%dx";
    private String eventName;
    private EventAreaModel eventAreaModel;
    private int valueMultiple;

    public static void generateEvent(List<BaseGrtEvent> grtEventList) {
        IaaRevenueMultipleModel model = new IaaRevenueMultipleModel();
        model.setValueMultiple(100);
        // The name is derived from the multiple, so the two stay consistent, giving
        // "grt_client_revenue_100x" for a multiple of 100. Locale.US keeps the digits ASCII
        // whatever the device locale.
        model.setEventName(String.format(Locale.US, EVENT_NAME, model.getValueMultiple()));

        EventAreaModel eventAreaModel = new EventAreaModel();
        model.setEventAreaModel(eventAreaModel);

        List<String> receiverList = new ArrayList<>();
        eventAreaModel.setReceiverList(receiverList);
        receiverList.add("appsflyer");
        receiverList.add("learnings");

        // The media source list and the country value list are attached empty; nothing is ever
        // added to them here.
        List<String> networkList = new ArrayList<>();
        eventAreaModel.setMediaSourceList(networkList);

        List<String> countryList = new ArrayList<>();
        EventAreaModel.Country country = new EventAreaModel.Country();
        eventAreaModel.setCountry(country);
        country.setValueList(countryList);

        EventAreaModel.UserLifeTime userLifeTime = new EventAreaModel.UserLifeTime();
        eventAreaModel.setUserLifeTime(userLifeTime);
        // The user lifetime bounds are set to 0 and 30.
        userLifeTime.setMin(0);
        userLifeTime.setMax(30);

        grtEventList.add(new IaaRevenueMultipleEvent(model));
    }

    public EventAreaModel getEventAreaModel() {
        return eventAreaModel;
    }

    public String getEventName() {
        return eventName;
    }

    public int getValueMultiple() {
        return valueMultiple;
    }

    public void setEventAreaModel(EventAreaModel eventAreaModel) {
        this.eventAreaModel = eventAreaModel;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setValueMultiple(int valueMultiple) {
        this.valueMultiple = valueMultiple;
    }


    @Override
    public String toString() {
        return "IaaRevenueModel" +
                "\n{\neventName='" + eventName + '\'' +
                ", \neventAreaModel=" + eventAreaModel +
                "\n}";
    }
}
