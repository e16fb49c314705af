/*
 * Spring service that serves InvoiceUsercacheService by handing each call to InvoiceUsercacheDao,
 * with the union id as the key for both lookup and update.
 */
package com.ellerix.park.service.catched;

import com.ellerix.cloudcenter.api.catched.InvoiceUsercacheService;
import com.ellerix.park.dao.catched.InvoiceUsercacheDao;
import com.ellerix.park.domain.entity.catched.InvoiceUsercache;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class InvoiceUsercacheServiceImpl implements InvoiceUsercacheService {

    private static final Logger log = LoggerFactory.getLogger(InvoiceUsercacheServiceImpl.class);

    @Resource
    private InvoiceUsercacheDao invoiceUsercacheDao;

    @Override
    public InvoiceUsercache selectByUnionId(String unionId) {
        return invoiceUsercacheDao.selectByUnionId(unionId);
    }

    @Override
    public int update(InvoiceUsercache invoiceUsercache) {
        // The row to change is chosen by union id, not primary key, so the argument must carry an
        // existing record's union id.
        return invoiceUsercacheDao.updateByUnionId(invoiceUsercache);
    }

    @Override
    public InvoiceUsercache insert(InvoiceUsercache invoiceUsercache) {
        invoiceUsercacheDao.insert(invoiceUsercache);
        // Returns the same instance it was given rather than a reloaded row.
        return invoiceUsercache;
    }
}
