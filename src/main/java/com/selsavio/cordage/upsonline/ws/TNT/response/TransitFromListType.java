package com.selsavio.cordage.upsonline.ws.TNT.response;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransitFromListType", propOrder = {
    "candidate"
})
public class TransitFromListType {

    @XmlElement(name = "Candidate")
    protected List<CandidateType> candidate;

    /**
     * Gets the value of the candidate property.
     * 
     * @return
     *     possible object is
     *     {@link List<CandidateType> }
     *     
     */
    public List<CandidateType> getCandidateType() {
        // When no Candidate was read, each call returns a new empty list that is not stored, so
        // items added to it are lost. Attach a list through setCandidateType.
        if (candidate == null) {
            return new ArrayList<CandidateType>();
        }
        return this.candidate;
    }

    /**
     * Sets the value of the candidate property.
     * 
     * @param value
     *     allowed object is
     *     {@link List<CandidateType> }
     *     
     */
    public void setCandidateType(List<CandidateType> value) {
        this.candidate = value;
    }

}
