#!/usr/bin/env bash
# Starts Debian's mosquitto as the MQTT broker on 127.0.0.1:1883 unless one is listening already.
if ! (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then
  printf 'listener 1883 127.0.0.1\nallow_anonymous true\n' > /tmp/mosquitto-financepay.conf
  mosquitto -d -c /tmp/mosquitto-financepay.conf
  for _ in $(seq 1 50); do (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null && break; sleep 0.1; done
fi
