/* Stand-in for Axis 1.4's bean ImageData (simple content: the base 64 image, an attribute of which is not read)
 * generated from Express 1's EwsLabelService web service (EwsLabelService.svc, namespace www.express1.com/2010/06), which no registry serves: the members used here. */
package com.express1.www._2010._06;

public class ImageData implements java.io.Serializable {
    private java.lang.String _value;

    public ImageData() {
    }

    public ImageData(java.lang.String _value) {
        this._value = _value;
    }

    public java.lang.String get_value() {
        return _value;
    }

    public void set_value(java.lang.String _value) {
        this._value = _value;
    }
}
