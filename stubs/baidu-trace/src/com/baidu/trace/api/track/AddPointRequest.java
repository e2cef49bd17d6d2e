/* Stand-in for the Baidu Trace SDK's AddPointRequest: one track point of an entity for a trace
 * service. Not the vendor's code. */
package com.baidu.trace.api.track;

import com.baidu.trace.model.Point;

public class AddPointRequest {

    private final int tag;
    private final long serviceId;
    private Point point;
    private String entityName;

    public AddPointRequest(int tag, long serviceId) {
        this.tag = tag;
        this.serviceId = serviceId;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
