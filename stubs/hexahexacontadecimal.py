# Stand-in for the PyPI module hexahexacontadecimal, which no registry here serves. Written from its one caller,
# OrderUtil: it encodes through the project's own com.selsavio.cordage.util.Hexahexacontadecimal.
from java.math import BigInteger
from com.selsavio.cordage.util import Hexahexacontadecimal


def hexahexacontadecimal_encode_int(n):
    return Hexahexacontadecimal.encodeBigInt(BigInteger(str(n)))
