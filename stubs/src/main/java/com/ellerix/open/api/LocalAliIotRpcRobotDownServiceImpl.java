package com.ellerix.open.api;

import com.alibaba.fastjson.JSON;
import com.ellerix.common.domain.response.ObjectResponse;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the IoT cloud's robot channel: the robots' properties are kept as JSON files
 * {iot.local-dir}/robot-properties/{propertyName}.json; a query answers the file's content, or 404
 * when the IoT cloud holds no such property.
 */
@Service
public class LocalAliIotRpcRobotDownServiceImpl implements AliIotRpcRobotDownService {

    private static final Logger log = LoggerFactory.getLogger(LocalAliIotRpcRobotDownServiceImpl.class);

    @Value("${iot.local-dir:${java.io.tmpdir}/park-iot}")
    private String localDir;

    @Override
    public ObjectResponse queryDevicePro(String propertyName) {
        Path file = Paths.get(localDir, "robot-properties", propertyName + ".json");
        log.info("[IoT机器人属性查询] propertyName[{}], file[{}]", propertyName, file);
        if (!Files.isRegularFile(file)) {
            return ObjectResponse.failed("404", "属性不存在:" + propertyName);
        }
        try {
            return ObjectResponse.success(JSON.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
