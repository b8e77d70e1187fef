/*
 * Base class for response bodies that may carry a Fault; the accessors return its code and message
 * without null checks, falling back to -1 and an empty string when there is no fault.
 */
package com.solrotix.pass.model.csg;

public class BaseContentDirectResponse {

    public Fault Fault;

    public boolean hasFault() {
        return Fault != null;
    }

    public long getFaultCode() {
        return Fault == null ? -1 : Fault.Code;
    }

    public String getFaultMessage() {
        return Fault == null ? "" : Fault.Message;
    }

    public static class Fault {
        public long Code;
        public String ExternalCode;
        public String Message;
        public long Severity;
        public long Subcode;
    }
}
