#!/usr/bin/env python3
# Stand-in for the DNS resolver the client asks (sys.dnsServer; the code names 203.0.113.253):
# a UDP DNS server answering A queries from a hosts-style file ("ip name [name...]" lines,
# '#' comments), NXDOMAIN for any other name or type.
# Usage: python3 stubs/dns_server.py PORT HOSTS_FILE   (listens on 127.0.0.1:PORT)
# Then set sys.dnsServer=127.0.0.1:PORT in drarania.conf.
import socket
import struct
import sys


def load_hosts(path):
    hosts = {}
    with open(path) as f:
        for line in f:
            fields = line.split('#', 1)[0].split()
            if len(fields) < 2:
                continue
            ip = socket.inet_aton(fields[0])
            for name in fields[1:]:
                hosts.setdefault(name.lower().rstrip('.'), []).append(ip)
    return hosts


def parse_question(data):
    """Returns (name, qtype, end offset of the question) of the first question."""
    labels = []
    pos = 12
    while data[pos]:
        length = data[pos]
        labels.append(data[pos + 1:pos + 1 + length].decode('ascii', 'replace'))
        pos += 1 + length
    qtype = struct.unpack('>H', data[pos + 1:pos + 3])[0]
    return '.'.join(labels).lower(), qtype, pos + 5


def answer(data, hosts):
    ident, flags = struct.unpack('>HH', data[:4])
    name, qtype, end = parse_question(data)
    ips = hosts.get(name, []) if qtype == 1 else []
    rcode = 0 if ips else 3
    # QR, opcode copied, AA, RD copied, RA
    reply_flags = 0x8000 | (flags & 0x7900) | 0x0400 | 0x0080 | rcode
    header = struct.pack('>HHHHHH', ident, reply_flags, 1, len(ips), 0, 0)
    records = b''.join(struct.pack('>HHHIH', 0xC00C, 1, 1, 60, 4) + ip for ip in ips)
    return header + data[12:end] + records, name, ips


def main():
    port = int(sys.argv[1])
    hosts = load_hosts(sys.argv[2])
    sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    sock.bind(('127.0.0.1', port))
    print('dns stand-in on 127.0.0.1:%d, %d names' % (port, len(hosts)), flush=True)
    while True:
        data, peer = sock.recvfrom(512)
        try:
            reply, name, ips = answer(data, hosts)
        except (IndexError, struct.error):
            continue
        print('%s -> %s' % (name, ', '.join(socket.inet_ntoa(ip) for ip in ips) or 'NXDOMAIN'),
              flush=True)
        sock.sendto(reply, peer)


if __name__ == '__main__':
    main()
