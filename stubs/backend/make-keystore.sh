#!/bin/sh
# Backend stand-in (not the real server): makes keystore.p12, the TLS key and certificate of the
# stand-in's https port (127.0.0.1:443). The certificate is self-signed and names every host of
# ../hosts as a subject alternative name (and 127.0.0.1), so the same file serves as the JVM's
# trust store (-Djavax.net.ssl.trustStore=stubs/backend/keystore.p12, password changeit).
# Run it again after adding a host to ../hosts.
set -e
cd "$(dirname "$0")"
san=""
for name in $(grep -v '^#' ../hosts | awk '{ for (i = 2; i <= NF; i++) print $i }' | sort -u); do
    san="${san}dns:${name},"
done
san="${san}ip:127.0.0.1"
rm -f keystore.p12 backend.cer
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -startdate 2020/01/01 -validity 18250 \
    -dname "CN=backend stand-in, O=not the real server" \
    -ext "SAN=${san}" -ext "KU=digitalSignature,keyEncipherment" -ext "EKU=serverAuth" \
    -keystore keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit
# The same certificate once more as a trusted-certificate entry, for trust managers that read
# only those.
keytool -exportcert -alias backend -keystore keystore.p12 -storepass changeit -file backend.cer
keytool -importcert -noprompt -alias backend-trust -file backend.cer \
    -keystore keystore.p12 -storetype PKCS12 -storepass changeit
rm -f backend.cer
