/*
 * Stand-in for Bematech's MP2032 printer library (libMP2032.so), for SystemBridge runs without a printer.
 * The "port" given to IniciaPorta is a file path (absolute, or relative to the current folder); every
 * printing call appends what it is given to that file. Built by stubs/start.sh into lib/libMP2032.so.
 */
#include "porta.h"

static int modelo = -1;
static int barras[5];

static int anexar_texto(const char *texto)
{
    return texto == NULL ? 0 : anexar(texto, strlen(texto));
}

int ConfiguraModeloImpressora(int m)
{
    modelo = m;
    return 1;
}

int IniciaPorta(const char *p)
{
    FILE *f;
    if (p == NULL || p[0] == '\0' || strlen(p) >= sizeof porta)
        return 0;
    f = fopen(p, "ab");
    if (f == NULL)
        return 0;
    fclose(f);
    strcpy(porta, p);
    return 1;
}

int FechaPorta(void)
{
    if (porta[0] == '\0')
        return 0;
    porta[0] = '\0';
    return 1;
}

int FormataTX(const char *texto, int tipo_letra, int italico, int sublinhado, int expandido, int enfatizado)
{
    (void)tipo_letra; (void)italico; (void)sublinhado; (void)expandido; (void)enfatizado;
    return anexar_texto(texto);
}

int ComandoTX(const char *cmd, int len)
{
    if (len < 0)
        return 0;
    return anexar(cmd, (size_t)len);
}

int PrintNVBitmap(int indice, int modo)
{
    char linha[64];
    (void)modo;
    snprintf(linha, sizeof linha, "[NVBITMAP %d]\n", indice);
    return anexar_texto(linha);
}

int AcionaGuilhotina(int modo)
{
    (void)modo;
    return anexar_texto("[GUILHOTINA]\n");
}

int ImprimeCodigoQRCODE(int correcao, int modulo, int tipo, int versao, int codificacao, const char *dados)
{
    FILE *f;
    int ok;
    (void)correcao; (void)modulo; (void)tipo; (void)versao; (void)codificacao;
    if (porta[0] == '\0' || dados == NULL)
        return 0;
    f = fopen(porta, "ab");
    if (f == NULL)
        return 0;
    ok = fprintf(f, "[QRCODE %s]\n", dados) > 0;
    return (fclose(f) == 0 && ok) ? 1 : 0;
}

int ConfiguraCodigoBarras(int altura, int largura, int posicao_caracteres, int fonte, int margem)
{
    barras[0] = altura;
    barras[1] = largura;
    barras[2] = posicao_caracteres;
    barras[3] = fonte;
    barras[4] = margem;
    return 1;
}
