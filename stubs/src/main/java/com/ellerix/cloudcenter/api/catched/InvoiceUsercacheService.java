package com.ellerix.cloudcenter.api.catched;

import com.ellerix.park.domain.entity.catched.InvoiceUsercache;

/**
 * Stand-in for the remote interface of the cached invoice titles of users.
 */
public interface InvoiceUsercacheService {
    InvoiceUsercache selectByUnionId(String unionId);

    int update(InvoiceUsercache invoiceUsercache);

    InvoiceUsercache insert(InvoiceUsercache invoiceUsercache);
}
