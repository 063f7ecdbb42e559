#!/bin/bash
# Stand-in for the VPN provider's OpenVPN servers and for the client-side data the provider ships
# to a user. Runs two real openvpn (Debian package) servers on 127.0.0.1 port $VPN_PORT (1194),
# one UDP (tunnel 10.8.0.0/24) and one TCP (tunnel 10.8.1.0/24); no default route or DNS is
# pushed. Throwaway keys are made at the first start in $VPN_STUB_DIR (/tmp/drarania-vpn-server, outside
# the repo). Into the data dir ($HOME/.drarania) it writes servers.conf.spf (one
# "127.0.0.1 $VPN_PORT udp|tcp" line per server), the OpenVPN client config standin-client.ovpn
# (inline ca/cert/key, a <connection> block the program replaces, no auth-user-pass), and sets
# sys.configFile and sys.openVPNDir in drarania.conf.
# Needs root (tun device). Stop it with stop.sh.
set -euo pipefail

RUN_DIR=${VPN_STUB_DIR:-/tmp/drarania-vpn-server}
PORT=${VPN_PORT:-1194}
DATA_DIR=$HOME/.drarania
CLIENT_CONF=standin-client.ovpn

"$(dirname "$0")/stop.sh"
mkdir -p "$RUN_DIR" "$DATA_DIR"
cd "$RUN_DIR"
rm -f ./*.conf ./*.log

# Throwaway CA and certificates (EC P-256, valid for two days), kept while valid so that a
# client that is still running can reconnect.
if ! openssl x509 -checkend 3600 -noout -in ca.crt >/dev/null 2>&1; then
openssl req -x509 -newkey ec -pkeyopt ec_paramgen_curve:prime256v1 -nodes -days 2 \
	-subj /CN=standin-ca -keyout ca.key -out ca.crt 2>/dev/null
cert() {
	openssl req -newkey ec -pkeyopt ec_paramgen_curve:prime256v1 -nodes -subj "/CN=$1" \
		-keyout "$1.key" -out "$1.csr" 2>/dev/null
	printf 'keyUsage=digitalSignature,keyAgreement\nextendedKeyUsage=%s\n' "$2" > "$1.ext"
	openssl x509 -req -in "$1.csr" -CA ca.crt -CAkey ca.key -CAcreateserial -days 2 \
		-extfile "$1.ext" -out "$1.crt" 2>/dev/null
}
cert server serverAuth
cert client clientAuth
chmod 600 ./*.key
fi

NET=0
for PROTO in udp tcp; do
	printf '%s\n' "local 127.0.0.1" "port $PORT" "proto $PROTO" "dev tun" "topology subnet" \
		"server 10.8.$NET.0 255.255.255.0" "ca ca.crt" "cert server.crt" "key server.key" \
		"dh none" "keepalive 10 60" "verb 3" > "server-$PROTO.conf"
	NET=$((NET + 1))
	openvpn --config "server-$PROTO.conf" --daemon "standin-vpn-$PROTO" \
		--writepid "server-$PROTO.pid" --log "server-$PROTO.log"
	for _ in $(seq 50); do
		grep -q 'Initialization Sequence Completed' "server-$PROTO.log" 2>/dev/null && break
		sleep 0.2
	done
	grep -q 'Initialization Sequence Completed' "server-$PROTO.log" || { cat "server-$PROTO.log"; exit 1; }
done

# Client-side data, as the provider ships it.
printf '127.0.0.1 %s udp\n127.0.0.1 %s tcp\n' "$PORT" "$PORT" > "$DATA_DIR/servers.conf.spf"
{
	printf 'client\ndev tun\nnobind\nremote-cert-tls server\nverb 3\n'
	printf '<connection>\nremote 127.0.0.1 %s udp\n</connection>\n' "$PORT"
	printf '<ca>\n%s\n</ca>\n' "$(cat ca.crt)"
	printf '<cert>\n%s\n</cert>\n' "$(cat client.crt)"
	printf '<key>\n%s\n</key>\n' "$(cat client.key)"
} > "$DATA_DIR/$CLIENT_CONF"
chmod 600 "$DATA_DIR/$CLIENT_CONF"

# Merge the two settings into drarania.conf; other keys stay as they are.
SETTINGS=$DATA_DIR/drarania.conf
touch "$SETTINGS"
grep -vE '^[[:space:]]*sys\.(configFile|openVPNDir)([[:space:]]*[=:]|[[:space:]])' "$SETTINGS" > "$SETTINGS.tmp" || true
printf 'sys.configFile=%s\nsys.openVPNDir=/usr/sbin\n' "$CLIENT_CONF" >> "$SETTINGS.tmp"
mv "$SETTINGS.tmp" "$SETTINGS"

echo "openvpn servers up on 127.0.0.1:$PORT udp and tcp (logs in $RUN_DIR)"
echo "client data written to $DATA_DIR: servers.conf.spf, $CLIENT_CONF, drarania.conf"
